#version 120
// Unlit, in the colour of the material, cut by the clip plane.
varying vec3 normal;
varying vec3 pos;
uniform float n1, n2, n3, n4, clipBackFrontNone;
void main() {
    if (clipBackFrontNone * (dot(vec3(n1, n2, n3), pos) - n4) < 0.0) discard;
    gl_FragColor = gl_FrontMaterial.diffuse;
}
