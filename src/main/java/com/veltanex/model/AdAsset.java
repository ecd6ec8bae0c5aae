/*
 * Immutable holder for one MovieFile, fixed at construction.
 */
package com.veltanex.model;

/**
 * 広告の素材
 */
public class AdAsset {
    private final MovieFile movieFile;

    public AdAsset(MovieFile movieFile) {
        this.movieFile = movieFile;
    }

    public MovieFile getMovieFile() {
        return movieFile;
    }
}
