package effect.video.app.common.music;

/**
 * The track chosen in SongEditActivity, read by Video_Player when the result comes back.
 */
public class MusicSelection {
    public static MusicItem selected;
}
