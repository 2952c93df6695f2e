/*
 * Empty AppCompatActivity subclass that the app's screens share as their base.
 */
package com.drarinex.tracker.activities;

import androidx.appcompat.app.AppCompatActivity;

public class DrariNexActionBarActivity extends AppCompatActivity {
}
