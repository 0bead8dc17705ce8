package com.galrevik.fm.br.utils;

/**
 * Tells a server failure (no answer, or a 5xx status) from other answers; on a server failure the
 * radio falls back to its backup stream.
 */
public class ErrorHandlerRequest {

    public static boolean isErrorServer(int statusCode) {
        return statusCode == 0 || statusCode >= 500;
    }
}
