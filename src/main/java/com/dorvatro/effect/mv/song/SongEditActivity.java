/*
 * Lists the .mp3 files found directly in the shared Music directory and returns the tapped one to
 * the caller. The songs and names lists are filled together in the same order, so one list
 * position indexes both: tapping the row that shows names.get(2) selects songs.get(2). A tap
 * stores that file's absolute path in MusicSelection.selected, sets RESULT_OK and finishes, so the
 * caller reads the shared field rather than an intent extra.
 */
package com.dorvatro.effect.mv.song;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvatro.effect.mv.R;

import effect.video.app.common.music.MusicItem;
import effect.video.app.common.music.MusicSelection;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the .mp3 files of the public Music folder; a tap chooses one for the video and returns.
 */
public class SongEditActivity extends Activity {
    public ArrayList<File> songs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_edit);
        ArrayList<String> names = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        // listFiles gives null when the folder is missing or can't be read; the list then stays
        // empty.
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive and by name only, so song.MP3 is left out.
                if (file.getName().endsWith(".mp3")) {
                    songs.add(file);
                    names.add(file.getName());
                }
            }
        }
        ListView list = findViewById(R.id.song_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MusicSelection.selected = new MusicItem(songs.get(position).getAbsolutePath());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
