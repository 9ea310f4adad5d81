/*
 * Declares an empty subclass of the framework Fragment with no members of its own.
 */
package com.ixlefen.randomvideochat.strangerscall.fragments;

import android.app.Fragment;

public class VideoConversationFragment extends Fragment {
}
