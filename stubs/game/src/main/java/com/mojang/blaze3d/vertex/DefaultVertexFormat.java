// Stand-in for Minecraft's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    /**
     * Just two formats; Minecraft's class defines many more, such as POSITION and POSITION_TEX.
     */
    public static final VertexFormat POSITION_COLOR = new VertexFormat(List.of("Position", "Color"));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(List.of("Position", "UV0", "Color"));

    private DefaultVertexFormat() {
    }
}
