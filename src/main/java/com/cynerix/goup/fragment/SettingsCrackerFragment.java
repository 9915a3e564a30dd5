package com.cynerix.goup.fragment;

/**
 * The settings screen for a cracker.
 */
public class SettingsCrackerFragment extends SettingsFragment {
}
