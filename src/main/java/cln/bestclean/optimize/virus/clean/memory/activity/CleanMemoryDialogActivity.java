/*
 * Reads one int extra into the message and routes the two buttons; it keeps no state beyond its
 * layout.
 */
package cln.bestclean.optimize.virus.clean.memory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.base.UnLockActivity;

/**
 * High-memory dialog shown on screen-on. The "memory_value" extra is the percent of RAM in use;
 * the clean button opens the memory cleaner, close just finishes.
 */
public class CleanMemoryDialogActivity extends UnLockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_memory_dialog_layout);
		// A missing extra shows as "0%". The percent sign is added here before the value goes into
		// the format string.
		int memoryValue = getIntent().getIntExtra("memory_value", 0);
		((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.clean_memory_dialog_text, memoryValue + "%"));
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing after starting the cleaner keeps the dialog from showing again when
				// the user backs out of the cleaner.
				startActivity(new Intent(CleanMemoryDialogActivity.this, CleanMemoryActivity.class));
				finish();
			}
		});
	}
}
