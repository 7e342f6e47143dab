package com.ixtavik.bjcast.view.listitem.model;

/** The tables of rows that SettingsActivity shows, chosen by the extra arg_table_key. */
public enum ContainerTable {
    Settings
}
