package com.valmelor.modpackpatcher;

import java.net.URL;
import java.util.List;

/**
 * A patch file, read with Jackson. A list the file leaves out stays null, which Patcher reads as none.
 */
public class Patch
{
    //Member variables:
    private List<Mod> removedMods;
    private List<Mod> extraMods;
    private List<Config> configs;
    private URL resourcePack;

    //Getters:
    public List<Mod> getRemovedMods()
    {
        return removedMods;
    }

    public List<Mod> getExtraMods()
    {
        return extraMods;
    }

    public List<Config> getConfigs()
    {
        return configs;
    }

    public URL getResourcePack()
    {
        return resourcePack;
    }
}
