package com.lannotro.ftt;

/**
 * Created by FTTMainActivity and handed to the engine through GetHttpDownloadManager; no Java code
 * calls a member of it.
 */
public class FTTHttpDownloadManager
{
}
