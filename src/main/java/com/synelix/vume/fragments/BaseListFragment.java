/*
 * Holds the list and toolbar views that subclasses bind; it adds no behaviour of its own to
 * BaseFragment.
 */
package com.synelix.vume.fragments;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A screen of one list under its own toolbar; the subclass binds both views.
 */
public class BaseListFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    protected Toolbar toolbar;
}
