// Stand-in for Minecraft's VertexFormat: the attributes of a vertex.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(List<String> elements) {
}
