package cln.bestclean.optimize.virus.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's open screens: a plain AppCompatActivity that never asks for the password.
 */
public class UnLockActivity extends AppCompatActivity {
}
