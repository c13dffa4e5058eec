package com.valmelor.modpackpatcher;

import java.net.URL;

/**
 * A mod as a patch file lists it: the file name in the modpack's mods folder and where to download it.
 */
public class Mod
{
    //Member variables:
    private String name;
    private String version;
    private String file;
    private URL link;

    //Getters:
    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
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
