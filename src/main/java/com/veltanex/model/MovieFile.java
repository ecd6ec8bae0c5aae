/*
 * Tracks a cached movie as a directory plus a file name, builds its path, and checks existence,
 * size and recency on disk. touchMovie sets the directory's modification time to now, and
 * getLastModified reads that same directory time back, so touching a movie raises its LRU rank.
 */
package com.veltanex.model;

import com.veltanex.error.AdError;
import com.glossomadslib.util.VeltaNexUtils;

import java.io.File;

import lombok.SneakyThrows;

public class MovieFile {
    private String directory;
    private String fileName;
    private final int state = 0;

    public MovieFile() {
    }

    public String getDirectory() {
        return this.directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMoviePath() {
        // Example: directory "/cache/ad1" and fileName "x.mp4" give "/cache/ad1/moviex.mp4"; a
        // null part prints as "null".
        return this.directory + "/" + "movie" + this.fileName;
    }

    public static String buildMoviePath(String directory, String fileName) {
        return directory + "/" + "movie" + fileName;
    }

    public void setPaths(String directory, String filename) {
        this.directory = directory;
        this.fileName = filename;
    }

    public boolean isCached() {
        if (!VeltaNexUtils.isTrimEmpty(this.directory) && !VeltaNexUtils.isTrimEmpty(this.fileName)) {
            File directoryFile = new File(this.directory);
            // Both the directory and the movie file must exist; a blank directory or name counts
            // as not cached.
            return directoryFile.exists() && new File(this.getMoviePath()).exists();
        } else {
            return false;
        }
    }

    /**
     * 動画ファイルの最終更新日時<br/>
     * LRUの順位を決めるのに使う
     *
     * @return 最終更新日時
     */
    public long getLastModified() {
        // A blank or missing directory yields 0L.
        if (VeltaNexUtils.isTrimEmpty(this.directory)) {
            return 0L;
        }

        long result = 0L;

        File target = new File(this.directory);
        if (target.exists()) {
            result = target.lastModified();
        }

        return result;
    }

    public long getFileLength() {
        // File.length returns 0 when the file is absent.
        return new File(this.getMoviePath()).length();
    }

    @SneakyThrows
    public static File touchMovie(AdAsset asset, String filename, String md5) {
        // Lombok's @SneakyThrows lets AdError propagate without a throws clause. A null asset or
        // blank arguments give INVALID_ARGUMENT, and a missing movie at the asset's own path gives
        // FILE_NOT_FOUND.
        if (asset != null && VeltaNexUtils.isTrimNotEmpty(filename) && VeltaNexUtils.isTrimNotEmpty(md5)) {
            md5 = md5.toLowerCase();
            File existsCheck = new File(asset.getMovieFile().getMoviePath());
            if (!existsCheck.exists()) {
                throw new AdError(AdError.FILE_NOT_FOUND);
            } else {
                File dir = new File(asset.getMovieFile().getDirectory());
                dir.setLastModified(System.currentTimeMillis());
                return existsCheck;
            }
        } else {
            throw new AdError(AdError.INVALID_ARGUMENT);
        }
    }
}
