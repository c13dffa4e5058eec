package com.valmelor.modpackpatcher;

import java.net.URL;

/**
 * A config file as a patch file lists it: the mod it belongs to, its path in the modpack's config
 * folder and where to download it.
 */
public class Config
{
    //Member variables:
    private String modName;
    private String file;
    private URL link;

    //Getters:
    public String getModName()
    {
        return modName;
    }

    public String getFile()
    {
        return file;
    }

    public URL getLink()
    {
        return link;
    }
}
