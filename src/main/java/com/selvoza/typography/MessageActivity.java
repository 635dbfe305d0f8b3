/*
 * Lists stored messages, shows unread ones in bold, and opens one in a dialog when it is tapped. A
 * row tap goes to open, which marks the message read both in the Database and on the in-memory
 * MessageModel, redraws the list, and posts a PmEvent with the new unread count on the default
 * EventBus so any subscriber can update its count. The adapter's list comes from getMessages once,
 * in onCreate.
 */
package com.selvoza.typography;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.typography.utils.Database;
import com.selvoza.typography.utils.MessageModel;
import com.selvoza.typography.utils.PmEvent;

import org.greenrobot.eventbus.EventBus;

public class MessageActivity extends AppCompatActivity {

    public Database database;
    public ListView list;
    public ArrayAdapter<MessageModel> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new Database(this);
        adapter = new ArrayAdapter<MessageModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, database.getMessages()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the two-line row and fills text1 with the
                // item's toString, which the next lines overwrite with the title.
                View v = super.getView(position, convertView, parent);
                MessageModel m = getItem(position);
                TextView title = (TextView) v.findViewById(android.R.id.text1);
                title.setText(m.title);
                // Status 0 marks an unread message; once open sets it to 1, the row is redrawn in
                // the regular face.
                title.setTypeface(m.status == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                ((TextView) v.findViewById(android.R.id.text2)).setText(m.createTime);
                return v;
            }
        };
        list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(adapter.getItem(position));
            }
        });
        setContentView(list);
    }

    public void open(final MessageModel m) {
        database.setRead(m.id);
        // Updating the model as well lets notifyDataSetChanged redraw the row without reloading
        // from the database.
        m.status = 1;
        adapter.notifyDataSetChanged();
        PmEvent event = new PmEvent();
        event.count = database.getUnreadCount();
        EventBus.getDefault().post(event);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(m.title).setMessage(m.body);
        // The button appears only for a non-empty link; tapping it hands the parsed URI to
        // whichever app handles ACTION_VIEW.
        if (!m.link.isEmpty()) {
            builder.setPositiveButton(m.linkTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m.link)));
                }
            });
        }
        builder.show();
    }
}
