package com.drarinex.tracker.home.view;

import com.drarinex.tracker.activities.BaseSyncActivity;

public class MainActivity extends BaseSyncActivity {
}
