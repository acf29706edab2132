/*
 * Holds the file path of one chosen music track.
 */
package effect.video.app.common.music;

public class MusicItem {
    public String path;

    public MusicItem(String path) {
        this.path = path;
    }
}
