/*
 * Lists stored messages from the content provider, newest first, through a CursorAdapter whose
 * rows each have a collapsible body. On each bind, the first row is expanded and the others are
 * collapsed, and tapping a row flips its body and arrow icon. A message containing "序号:" followed
 * by digits has that number shown in red through Html.fromHtml.
 */
package com.brivatia.hospital.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.DataModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageActivity extends BaseActivity {

	ListView listV;
	private MyAdapter adapter;

	@Override
	public void onClick(View view) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_message);
		setTextViewInfo(R.id.title_label, "消息");

		listV = (ListView) findViewById(R.id.list);
		// managedQuery ties the cursor's lifecycle to the activity; "_id desc" puts the newest
		// message at position 0.
		Cursor mCursor = managedQuery(DataModel.Message.CONTENT_URI, null, null,
				null, "_id desc");

		adapter = new MyAdapter(this, mCursor);
		listV.setAdapter(adapter);

		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView imgSelect = (ImageView) view
						.findViewById(R.id.imgSelect);
				TextView content = (TextView) view
						.findViewById(R.id.content);
				RelativeLayout relContent = (RelativeLayout) view
						.findViewById(R.id.relContent);
				View bottomLine = findViewById(R.id.messageLineBottom);
				// Toggles by the current visibility of the row's body: collapsing sets the mail_up
				// icon and expanding sets mail_down.
				if (relContent.getVisibility() == View.VISIBLE) {

					imgSelect.setBackgroundResource(R.drawable.mail_up);
					relContent.setVisibility(View.GONE);
					content.setVisibility(View.GONE);

				} else {

					imgSelect.setBackgroundResource(R.drawable.mail_down);
					relContent.setVisibility(View.VISIBLE);
					content.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	class MyAdapter extends CursorAdapter {

		/**
		 * Overwritten on every bindView, so these always refer to the most recently bound row.
		 */
		ImageView imgSelect;
		RelativeLayout relContent;

		boolean flag = true;

		public MyAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			String date = cursor.getString(cursor
					.getColumnIndex("date"));

			TextView tv = (TextView) view.findViewById(R.id.title);

			TextView contentV = (TextView) view.findViewById(R.id.content);

			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.listItem);

			relContent = (RelativeLayout) view.findViewById(R.id.relContent);

			imgSelect = (ImageView) view.findViewById(R.id.imgSelect);

			TextView dateV = (TextView) view.findViewById(R.id.date);

			tv.setText(title);
			
			//如果包含序号:  那么对这个数字着一个颜色

			if(content.contains("序号:")){
				
				// For example, "请于序号:12就诊" splits into "请于序号:", "12" and "就诊", and becomes
				// "请于序号:<font color='red'>12</font>就诊".
				String pattern = "(序号:)(\\d+)";
				Pattern p = Pattern.compile(pattern);
				
				Matcher m = p.matcher(content);
				
				while(m.find()){
					
					String middle = m.group(0);
					String start = content.split(middle)[0] + "序号:";
					String middleResult = middle.split(":")[1];
					// The limit of -1 keeps a trailing empty piece, so index 1 exists even when
					// the number ends the text.
					String end = content.split(middle, -1)[1];
					
					String newContent = start + "<font color='red'>" + middleResult + "</font>" + end;
					
					contentV.setText(Html.fromHtml(newContent));
				}
				
			}
			else{
				contentV.setText(content);
			}

			// Rows are rebound when they are recycled, so a row the user expanded or collapsed
			// returns to this default when it is bound again.
			if (cursor.getPosition() > 0) {

				imgSelect.setBackgroundResource(R.drawable.mail_up);
				relContent.setVisibility(View.GONE);
			} else {
				imgSelect.setBackgroundResource(R.drawable.mail_down);
				relContent.setVisibility(View.VISIBLE);
				contentV.setVisibility(View.VISIBLE);
			}
			dateV.setText(date);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied.
			return inflater.inflate(R.layout.msg_item, null);
		}

	}
}
