package com.jaltalio.mic;

/**
 * Joins the main screen to the GCloud activity; it holds nothing of its own.
 */
public class MsdkMainActivity extends GcloudMainActivity {
}
