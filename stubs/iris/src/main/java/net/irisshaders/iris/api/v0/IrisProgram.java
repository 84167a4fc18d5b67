// Stand-in for Iris's IrisProgram: the shader-pack programs a mod pipeline can be drawn with.
package net.irisshaders.iris.api.v0;

public enum IrisProgram {
    BASIC, TEXTURED, EMISSIVE_ENTITIES
}
