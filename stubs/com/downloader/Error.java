// Stand-in for PRDownloader's Error (com.mindorks.android:prdownloader is not served): handed to
// onError for a server answer other than 2xx, or a connection or file failure.
package com.downloader;

public class Error {
}
