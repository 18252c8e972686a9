/*
 * Maps custom Uri schemes to app-private directories and builds those Uris for message blobs. The
 * constructor reads folder names, file-name templates and extensions from string resources and
 * registers one directory per scheme. buildBlobUri puts the blob kind in the scheme and the file
 * name in the scheme-specific part, optionally passing the id through a String.format template.
 * uriToFile reverses this by looking up the directory for the scheme and appending the
 * scheme-specific part. resolveUri and uriToPath turn that file into a plain path, so a Uri built
 * here only resolves when its scheme has a directory registered.
 */
package com.renreria.bambooloop.imageloading;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

public final class FileUriResolver implements UriPathResolver {
    /**
     * Keyed by Uri scheme; filled in the constructor and only read by this class afterwards.
     */
    private final HashMap<String, File> directories;
    /**
     * String.format templates that buildBlobUri applies to a blob id; the extensions are appended
     * after a dot by joinWithExtension.
     */
    private String facebookThumbnailTemplate;
    private String photoFileExtension;
    private String thumbnailFileTemplate;
    private String vectorFileExtension;
    private String vectorFileTemplate;

    public final File uriToFile(Uri uri) {
        // A scheme with no registered directory makes get return null and this throws
        // NullPointerException. Example: "thumbnail:abc" resolves to a File named "abc" inside the
        // thumbnail directory.
        return new File(directories.get(uri.getScheme()).getAbsolutePath(), uri.getSchemeSpecificPart());
    }

    public final Uri resolveUri(Uri fornType) {
        // The absolute path is parsed back with no scheme, so toString of the result is the bare
        // filesystem path.
        return Uri.parse(uriToFile(fornType).getAbsolutePath());
    }

    public final Uri vectorUri(Message message) {
        return buildBlobUri("vector", vectorFileTemplate, message.getHandWritingBlobName());
    }

    public final Uri thumbnailUri(Message message) {
        // A null BLID fails here with NullPointerException, before buildBlobUri can check the id.
        return buildBlobUri("thumbnail", thumbnailFileTemplate, message.getBLID().toString());
    }

    public final Uri messagePictureUri(MessageImage messageImage) {
        // No template is applied, so the blob name itself becomes the file name.
        return buildBlobUri("messagePicture", null, messageImage.getBlobName());
    }

    public final Uri facebookPictureUri(String fbid) {
        return buildBlobUri("facebookPicture", facebookThumbnailTemplate, fbid);
    }

    private static String joinWithExtension(String filename, String extension) {
        // The extension must not carry its own dot: ("abc", "png") gives "abc.png".
        return filename + "." + extension;
    }

    public final String vectorFileName(String filename) {
        return joinWithExtension(filename, vectorFileExtension);
    }

    public final String photoFileName(String filename) {
        return joinWithExtension(filename, photoFileExtension);
    }

    public static Uri buildBlobUri(String schema, String folder, String id) {
        if (id == null) {
            throw new IllegalArgumentException("Need valid id to generate uri");
        }
        String name;
        if (folder != null) {
            // Example: with a template such as "t_%s" and id "42", the file name becomes "t_42".
            name = String.format(folder, new Object[]{id});
        } else {
            name = id;
        }
        // Passing the name through File normalises separators before it becomes the
        // scheme-specific part; the fragment is left empty.
        return Uri.fromParts(schema, new File(name).getPath(), null);
    }

    public static final String stripJpgExtension(String name) {
        if (name == null) {
            return null;
        }
        // Only the exact lowercase suffix is removed: "a.jpg" becomes "a", while "a.JPG" is
        // returned unchanged.
        if (name.endsWith(".jpg")) {
            // Four is the length of ".jpg".
            return name.substring(0, name.length() - 4);
        }
        return name;
    }

    @Override
    public final String uriToPath(Uri uri) {
        return resolveUri(uri).toString();
    }

    public FileUriResolver(Context context) {
        this.directories = new HashMap();
        Resources r = context.getResources();
        String vectorFolder = r.getString(R.string.vector_drawing_folder);
        this.vectorFileTemplate = r.getString(R.string.vector_drawing_fname_template);
        this.vectorFileExtension = r.getString(R.string.vector_drawing_file_extension);
        String thumbFolder = r.getString(R.string.card_thumbnail_folder);
        this.thumbnailFileTemplate = r.getString(R.string.card_thumbnail_fname_template);
        String photoFolder = r.getString(R.string.card_photo_folder);
        this.photoFileExtension = r.getString(R.string.card_photo_file_extension);
        String facebookFolder = r.getString(R.string.facebook_thumbnail_folder);
        this.facebookThumbnailTemplate = r.getString(R.string.facebook_thumbnail_fname_template);
        String profileFolder = r.getString(R.string.profile_folder);
        // These keys must match the schema names passed to buildBlobUri, or uriToFile cannot
        // resolve the Uri. MODE_PRIVATE makes each directory app-private.
        this.directories.put("vector", context.getDir(vectorFolder, Context.MODE_PRIVATE));
        this.directories.put("thumbnail", context.getDir(thumbFolder, Context.MODE_PRIVATE));
        this.directories.put("messagePicture", context.getDir(photoFolder, Context.MODE_PRIVATE));
        this.directories.put("facebookPicture", context.getDir(facebookFolder, Context.MODE_PRIVATE));
        this.directories.put("profile", context.getDir(profileFolder, Context.MODE_PRIVATE));
    }

    /**
     * HashMap.values() is a live view, so removals through it also drop schemes from the resolver.
     */
    public final Collection<File> allDirectories() {
        return this.directories.values();
    }
}
