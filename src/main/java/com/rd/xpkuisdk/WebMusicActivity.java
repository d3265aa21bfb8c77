/*
 * Hosts a pager of music fragments and returns the chosen AudioMusicInfo to the caller. Broadcasts
 * drive the header and the selection: the receiver, registered only between onResume and onPause,
 * updates the title and the right header button, stores the selected music, and for
 * action_add_listener or item_add returns it at once. The ListenerRegistry and MusicManager
 * singletons are initialised in onCreate and released in onDestroy. The pager holds a
 * WebMusicFragment first, followed by any pages a subclass adds through addPages.
 */
package com.rd.xpkuisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.c;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.xpkuisdk.fragment.WebMusicFragment;
import com.rd.xpkuisdk.manager.ListenerRegistry;
import com.rd.xpkuisdk.data.MusicManager;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.ui.ExtViewPagerNoScroll;

import java.util.ArrayList;

/*
 * 使用网络的音乐选择
 */
public class WebMusicActivity extends BaseActivity {
	private WebMusicActivity.MusicActionReceiver receiver;
	private IntentFilter intentFilter;
	ExtViewPagerNoScroll viewPager;
	TextView titleText;
	private WebMusicActivity.MusicPagerAdapter pagerAdapter;
	private WebMusicFragment musicFragment;
	private ExtButton rightButton;

	private AudioMusicInfo musicInfo ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver only sees these six actions, and onReceive handles each of them.
		receiver = new MusicActionReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("action_right");
		intentFilter.addAction("action_title");
		intentFilter.addAction("webmusicinfo");
		intentFilter.addAction("action_gone_string");
		intentFilter.addAction("action_add_listener");
		intentFilter.addAction("item_add");
		pageTitle = getString(R.string.date_new_music);
		// Both singletons are released again in onDestroy.
		ListenerRegistry.getInstance().init(this);
		MusicManager.getInstance().init(this);

		setContentView(R.layout.xpk_webmusic_activity);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.title_local);
		rightButton = (ExtButton) findViewById(R.id.tv_ExtButtonRight);
		// The right button stays hidden until an action_right broadcast sets its text.
		rightButton.setBackgroundResource(0);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
		findViewById(R.id.tv_ExtButtonLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebMusicActivity.this.onBackPressed();
			}
		});
		// Returns whatever musicInfo was last stored by a broadcast.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnMusicInfo();
			}
		});
        viewPager = (ExtViewPagerNoScroll) findViewById(R.id.view_pager);
        viewPager.f();
        // The adapter's constructor creates musicFragment and runs addPages, so subclass pages
        // follow the web music page.
        pagerAdapter = new MusicPagerAdapter(f());
        viewPager.a(pagerAdapter);
        viewPager.b(3);
        viewPager.a(new ViewPager.e() {
            @Override
            public void b(int index) {
               
            }

            @Override
            public void a(int index, float valoute) {

            }

            @Override
            public void a(int index) {
                switch (index) {
                    case 0:
                    	titleText.setText(R.string.title_local);
                        break;
                }
                if (viewPager.b() != index) {
                    viewPager.a(index, true);
                }
            }
        });
        viewPager.a(0);
		getIntent().getIntExtra("type",0);

	}
	@Override			
	protected void onResume() {				
		// On Android 13 (API 33) and later the receiver is registered as not exported, so other
		// apps can't reach it. Older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
		super.onResume();    			
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume, so broadcasts are only handled while this screen
		// is in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		receiver = null;
		ListenerRegistry.getInstance().release();
		MusicManager.getInstance().release();
	}
	
	private final class MusicActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            // The title text is applied only when the pager's b() returns 1; otherwise the local
            // title is shown.
            if (action.equals("action_title")) {
            	String infoString = intent.getStringExtra("content_string");
            	if (viewPager.b() == 1) {
            		titleText.setText(infoString);
				} else {
					titleText.setText(R.string.title_local);
				}
            } else if (action.equals("action_right")) {
            	String text = intent.getStringExtra("content_string");
            	rightButton.setVisibility(View.VISIBLE);
            	rightButton.setText(text);
            	// The button is enabled, and coloured cl0, only when its text equals the finish
            	// string. Any other text leaves it disabled in cl4.
            	if (TextUtils.equals(text, getString(R.string.finish))) {
            		rightButton.setTextColor(getResources().getColor(R.color.cl0));
            		rightButton.setEnabled(true);
				} else {
					rightButton.setTextColor(getResources().getColor(R.color.cl4));
					rightButton.setEnabled(false);
				}
			} else if (action.equals("webmusicinfo")) {
				// Stores the selection for a later tap on the right button.
				musicInfo = (AudioMusicInfo) intent.getParcelableExtra("content_string");
			} else if (action.equals("action_gone_string")) {

				titleVisible = intent.getBooleanExtra("visibible_extra", true);
			} else if (action.equals("action_add_listener") || action.equals("item_add")) {
				// These two actions store the selection and return it straight away.
				musicInfo = (AudioMusicInfo) intent.getParcelableExtra("content_string");
				returnMusicInfo();
			}
			else {
				Log.d("weizhi ...", intent.getAction());
			}
		}

	}
	private boolean titleVisible = true;
	/**
	 * musicInfo is null if no selection broadcast has arrived, and it is still returned with
	 * RESULT_OK.
	 */
	protected final void returnMusicInfo() {
		Intent intent = new Intent();
		intent.putExtra("musicinfo.....", musicInfo);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	 @Override
	public void onBackPressed() {
		 // Cancels and finishes without calling the superclass handler.
		 setResult(RESULT_CANCELED);
	     finish();
	    }

	/** Pages a subclass adds beside the web music page. */
	protected void addPages(ArrayList<Fragment> pages) {
	}

	 /**
	  * b returns the page count and a returns the page at an index. The list order is fixed in the
	  * constructor.
	  */
	 private final class MusicPagerAdapter extends android.support.v4.app.e {
	        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	        public MusicPagerAdapter(c fm) {
	            super(fm);
	            // Also sets the activity's musicFragment field, so the web music page is always at
	            // index 0.
	            musicFragment = new WebMusicFragment();
	            fragments.add(musicFragment);
	            addPages(fragments);
	        }

	        @Override
	        public int b() {
	            return fragments.size();
	        }

	        @Override
	        public Fragment a(int index) {
	             return fragments.get(index);
	        }
	    }
}
