/*
 * Empty AppCompatActivity subclass that the other activities here all extend.
 */
package com.lorrazo.android.calculator.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
