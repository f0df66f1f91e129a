/*
 * Declares MainLoaderJobScheduler as an empty public class without members.
 */
package com.ralvania.android.data_layer.services;

public class MainLoaderJobScheduler {
}
