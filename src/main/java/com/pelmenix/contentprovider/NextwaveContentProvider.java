package com.pelmenix.contentprovider;

import androidx.core.content.FileProvider;

/**
 * The app's own file provider (authority packageName + ".ok", paths in xml/file_paths): it hands out
 * content:// Uris for the downloaded update and the recorded videos.
 */
public class NextwaveContentProvider extends FileProvider {
}
