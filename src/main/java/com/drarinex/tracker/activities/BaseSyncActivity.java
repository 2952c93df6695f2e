package com.drarinex.tracker.activities;

public class BaseSyncActivity extends DrariNexActionBarActivity {
}
