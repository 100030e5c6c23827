/*
 * Lists short text notes saved in shared preferences as a string set under "notes", through static
 * fields that edit_note also reads and writes. onCreate loads the stored set into the static list,
 * or on first run seeds one note holding today's date and saves it. A tap opens edit_note on that
 * position, a long press asks for confirmation and then removes the note and rewrites the stored
 * set, and the floating button appends a dated note and opens it in the editor. The adapter wraps
 * the same list object, so any change to it shows once notifyDataSetChanged is called.
 */
package app.norvilia.com.comptable.NOTES;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.norvilia.com.comptable.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import views.ViewInflater;

public class notes extends AppCompatActivity {

    /**
     * Static so edit_note can change it; a note's index here is the noteId passed to the editor.
     */
    public static ArrayList<String> notes = new ArrayList<>();

    /**
     * Static so edit_note can refresh the list after editing a note.
     */
    public static NoteAdapter noteAdapter;

    /**
     * Last set read from or written to preferences; it is cleared and refilled from the list on
     * each save.
     */
    public static Set<String> noteSet;

    public SharedPreferences preferences;
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        ListView listView = (ListView) findViewById(R.id.list);

        preferences = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);

        // Null when the key was never written, which is how the first run is detected.
        noteSet = preferences.getStringSet("notes", null);

        // The static list outlives this activity, so without clearing it a second visit would
        // append every stored note again.
        notes.clear();

        if (noteSet != null) {
            // A set has no fixed order, so note positions may differ from one launch to the next.
            notes.addAll(noteSet);
        } else {
            Date dateInstance = new Date();
            // Formats the date as two-digit day, two-digit month and four-digit year, separated by
            // dashes.
            DateFormat jj_classiQ = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat mm_classiQ = new SimpleDateFormat("MM");
            DateFormat yy_classiQ = new SimpleDateFormat("yyyy");
            String jj = jj_classiQ.format(dateInstance);
            mm_classiQ.format(dateInstance);
            yy_classiQ.format(dateInstance);

            // On first run the only note's text is that date string.
            notes.add("" + jj);

            noteSet = new HashSet<>();
            noteSet.addAll(notes);

            preferences.edit().putStringSet("notes", noteSet).apply();

        }


        // Passes the same list object, so later adds and removes on notes show up without building
        // a new adapter.
        noteAdapter = new NoteAdapter(notes);
        listView.setAdapter(noteAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplication(), edit_note.class);
                // The row position is used as the note's index, which holds because the adapter
                // reads this same list in order.
                intent.putExtra("noteId", position);
                startActivity(intent);
            }
        });

        // Kept so the anonymous listeners below can use the activity as the dialog context, since
        // "this" inside them is the listener.
        activity = this;

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("êtes vous sure ?")
                            .setMessage("Voulez vous supprimer cette note ?")
                            .setPositiveButton("Oui",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Removes by the position captured from the long
                                            // press, then saves the remaining notes.
                                            notes.remove(position);

                                            if (noteSet == null) {
                                                noteSet = new HashSet<>();
                                            } else {
                                                noteSet.clear();
                                            }

                                            noteSet.addAll(notes);

                                            // As in the editor, the key is removed and then
                                            // rewritten with the rebuilt set in two applied edits.
                                            preferences.edit().remove("notes").apply();

                                            preferences.edit().putStringSet("notes", noteSet).apply();

                                            noteAdapter.notifyDataSetChanged();

                                        }
                                    }).setNegativeButton("Non", null).show();
                } catch (Exception e) {
                    // A failure to build or show the dialog is only printed, and the press is
                    // still treated as handled.
                    e.printStackTrace();
                }

                // Returning true consumes the long press, so the tap listener does not also open
                // the editor.
                return true;
            }
        });

        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.floatingActionButton3);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date dateInstance = new Date();
                DateFormat jj_classiQ = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat mm_classiQ = new SimpleDateFormat("MM");
                DateFormat yy_classiQ = new SimpleDateFormat("yyyy");
                String jj = jj_classiQ.format(dateInstance);
                mm_classiQ.format(dateInstance);
                yy_classiQ.format(dateInstance);

                // The new note exists only in the list until edit_note saves it on the first text
                // change.
                notes.add("" + jj);
                Intent intent = new Intent(getApplication(), edit_note.class);
                // The index of the note just appended is always the last one.
                intent.putExtra("noteId", (notes.size() - 1));
                startActivity(intent);

            }
        });

        getSupportActionBar().setTitle("Note Rapide");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bridges the list to the ListView, one row per string, reading the list it was given at
     * construction time.
     */
    public class NoteAdapter extends BaseAdapter {

        public final ArrayList<String> items;

        public NoteAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers use the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView passes one, inflating layout_note only when
            // none is given.
            if (convertView == null) {
                convertView = ViewInflater.inflate(parent, R.layout.layout_note, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.note_apercu);
            textView.setText(items.get(position));

            return convertView;
        }
    }
}
