/*
 * Sets up the start screen. It registers an ad sub-view and starts the ad manager on the R.id.ads
 * container, puts a friends or chat list fragment into R.id.container, and opens AddUserActivity
 * for a new friend. A check box stores or clears the "line" theme through SharedPreferenceHelper.
 * The ad manager is created in onCreate, and the resume, pause and destroy callbacks then pass
 * each later lifecycle step to it, so they rely on onCreate having run first.
 */
package cyvalor.msgeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mocoplex.adlib.AdlibManager;

import cyvalor.msgeditor.ads.AdlibConstans;
import cyvalor.msgeditor.ads.SubAdlibAdViewAdmixer;
import cyvalor.util.SharedPreferenceHelper;

/**
 * Start screen: the friends list or the chat list, a button to add a friend, and the choice of the
 * chat look that EditActivity reads.
 */
public class MainActivity extends AppCompatActivity {

    private AdlibManager _amanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Every screen's ad container hosts the sub-views registered here.
        AdlibManager.bindPlatform("ADMIXER", SubAdlibAdViewAdmixer.class);
        _amanager = new AdlibManager(AdlibConstans.ADLIB_API_KEY);
        _amanager.onCreate(this);
        _amanager.setAdsContainer(R.id.ads);

        // On recreation the fragment manager brings back whichever list was showing, so a list is
        // put in only on a fresh start.
        if (savedInstanceState == null) {
            showList(new UserListFragment());
        }

        findViewById(R.id.btnFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(new UserListFragment());
            }
        });

        findViewById(R.id.btnChats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(new ChatListFragment());
            }
        });

        findViewById(R.id.btnAddUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddUserActivity.class));
            }
        });

        final SharedPreferenceHelper pref = new SharedPreferenceHelper(this);
        CheckBox lineTheme = (CheckBox) findViewById(R.id.lineTheme);
        // The box is ticked only when the stored theme equals "line"; any other stored value shows
        // it unticked.
        lineTheme.setChecked(pref.getTheme().equals("line"));
        lineTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking removes the stored theme instead of saving a second name, so this box
                // only ever writes "line" or nothing.
                if (isChecked) {
                    pref.setTheme("line");
                } else {
                    pref.clearTheme();
                }
            }
        });
    }

    private void showList(Fragment fragment) {
        // Replaces whatever list is in the container; with no back stack entry, Back leaves the
        // screen instead of returning to the previous list.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onResume() {
        _amanager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        _amanager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _amanager.onDestroy(this);
        super.onDestroy();
    }
}
