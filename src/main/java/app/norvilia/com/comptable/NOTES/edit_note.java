/*
 * Opens one note from the list kept in notes for editing, chosen by the "noteId" extra, and on
 * every text change writes the whole text back into that shared list. It then refreshes the list's
 * adapter and saves the full list to shared preferences as a string set under "notes". It reads
 * notes.notes and notes.noteAdapter directly, so the notes screen must have run onCreate first.
 */
package app.norvilia.com.comptable.NOTES;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;

public class edit_note extends AppCompatActivity implements TextWatcher {

    public int noteId;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);

        getSupportActionBar().setTitle("Editeur");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Declared final so it can be used after setup; the listener is attached only at the end
        // of onCreate.
        final EditText editText = (EditText) findViewById(R.id.editcontenue);

        Intent intent = getIntent();

        // Gives -1 when the extra is absent, and then the field is left empty.
        noteId = intent.getIntExtra("noteId", -1);

        if (noteId != -1) {
            editText.setText(notes.notes.get(noteId));
        }

        // noteAdapter is static in notes; this call throws if that screen has not created it.
        notes.noteAdapter.notifyDataSetChanged();

        // Registered after setText, so loading the existing note does not trigger onTextChanged
        // and a needless save.
        editText.addTextChangedListener(this);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the toolbar with no extra menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow simply closes the editor, returning to whatever screen is below it.
        if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces the note at noteId with the full current text, so noteId must be a valid index
        // into notes.notes.
        notes.notes.set(noteId, String.valueOf(s));
        notes.noteAdapter.notifyDataSetChanged();

        /** Sauvegarde sharedPreferences */
        preferences = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);

        // The set is rebuilt from the list on each change; as a set, two identical notes are
        // stored only once.
        if (notes.noteSet == null) {
            notes.noteSet = new HashSet<>();
        } else {
            notes.noteSet.clear();
        }

        notes.noteSet.addAll(notes.notes);

        // The old key is removed and the rebuilt set written in two separate edits, each applied
        // asynchronously.
        preferences.edit().remove("notes").apply();

        preferences.edit().putStringSet("notes", notes.noteSet).apply();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
