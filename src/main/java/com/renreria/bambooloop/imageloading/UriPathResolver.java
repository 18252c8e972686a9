/*
 * Contract for turning a Uri into a filesystem path string.
 */
package com.renreria.bambooloop.imageloading;

import android.net.Uri;

public interface UriPathResolver {
    String uriToPath(Uri uri);
}
