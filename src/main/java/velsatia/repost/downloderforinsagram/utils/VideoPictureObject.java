package velsatia.repost.downloderforinsagram.utils;

/**
 * One saved video file in the downloads folder. Equality is identity, which the multi-select
 * list relies on when it removes the object it added.
 */
public class VideoPictureObject {

    private final String name;
    private final String thumbnail;
    private final String path;
    private final String duration;

    /**
     * thumbnail and duration may be null; the grid loads the thumbnail from path itself.
     */
    public VideoPictureObject(String name, String thumbnail, String path, String duration) {
        this.name = name;
        this.thumbnail = thumbnail;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Absolute path of the file.
     */
    public String getPath() {
        return path;
    }
}
