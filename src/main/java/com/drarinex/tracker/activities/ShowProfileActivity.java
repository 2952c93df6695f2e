package com.drarinex.tracker.activities;

public class ShowProfileActivity extends DrariNexActionBarActivity {
}
