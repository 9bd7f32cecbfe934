// Stand-in for WorldEdit's WorldEdit: SkyText only holds it.
package com.sk89q.worldedit;

public class WorldEdit
{
}
