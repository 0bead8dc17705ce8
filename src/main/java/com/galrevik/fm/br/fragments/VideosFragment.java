/*
 * Lists the videos named in the server's videos.txt and opens a tapped one in an external player.
 * GetVideos reads the file off the main thread and keeps only lines of the expected form. It then
 * splits each line into a URL and a title, kept in two lists with matching indexes. A tap tells
 * the host activity, when it is an OnSelectedVideoListener, before the player is started.
 */
package com.galrevik.fm.br.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos page: one video per line of the server's videos.txt ("video=URL&title=TITLE"). A
 * picked video is told to the activity (OnSelectedVideoListener) and opened in the device's player.
 */
public class VideosFragment extends Fragment {
    /**
     * Parallel to titles: index i here is the address for the title in row i, which is how a
     * tapped position finds its URL.
     */
    private final List<String> urls = new ArrayList<String>();
    private ArrayAdapter<String> titles;

    /** Told when the user picks a video to play. */
    public interface OnSelectedVideoListener {
        void PlayVideo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        ListView lsvVideos = (ListView) view.findViewById(R.id.lsvVideos);
        titles = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
        lsvVideos.setAdapter(titles);
        lsvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (getActivity() instanceof OnSelectedVideoListener) {
                    ((OnSelectedVideoListener) getActivity()).PlayVideo();
                }
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(urls.get(position)), "video/*"));
            }
        });
        new GetVideos().execute();
        return view;
    }

    /** Reads videos.txt; an I/O error leaves the lines read so far. */
    private class GetVideos extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> lines = new ArrayList<String>();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        new URL(CCFMApplication.getServerHost() + "/videos/videos.txt").openStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines without the "video=" prefix or the "&title=" separator are skipped, so
                    // onPostExecute can rely on both.
                    if (line.startsWith("video=") && line.contains("&title=")) {
                        lines.add(line);
                    }
                }
                in.close();
            } catch (IOException e) {
            }
            return lines;
        }

        @Override
        protected void onPostExecute(List<String> lines) {
            urls.clear();
            titles.clear();
            for (String line : lines) {
                // Worked example: "video=clip.mp4&title=Intro" has the separator at 14, giving the
                // URL "clip.mp4" (from 6 to 14) and the title "Intro" (from 21). The first
                // "&title=" is the split point.
                int title = line.indexOf("&title=");
                urls.add(line.substring("video=".length(), title));
                titles.add(line.substring(title + "&title=".length()));
            }
        }
    }
}
