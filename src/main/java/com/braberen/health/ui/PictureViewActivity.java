package com.braberen.health.ui;

import android.support.v7.app.AppCompatActivity;

/* 图片查看界面 */
public class PictureViewActivity extends AppCompatActivity {

}
