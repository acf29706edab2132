/*
 * Click handler for a category name: it stores the row position in SharedState.categoryIndex and
 * opens Main2Activity for a result.
 */
package app.ui;

import android.view.View;

import app.data.SharedState;

import com.dorvatro.effect.mv.constants.Main2Activity;
import com.dorvatro.effect.mv.constants.Main3Activity;

public class Main3ItemClickListener implements android.view.View.OnClickListener {
    public final Main3Activity.CategoryNameAdapter owner;
    public final int position;

    public Main3ItemClickListener(Main3Activity.CategoryNameAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SharedState.categoryIndex = position;
        android.content.Intent intent = new android.content.Intent(owner.activity, Main2Activity.class);
        // Request code 1124 is what onActivityResult receives for this launch.
        owner.activity.startActivityForResult(intent, 1124);
    }
}
