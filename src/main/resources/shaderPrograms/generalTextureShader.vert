#version 120
varying vec3 normal;
varying vec3 pos;
void main() {
    normal = gl_NormalMatrix * gl_Normal;
    pos = gl_Vertex.xyz;
    gl_TexCoord[0] = gl_MultiTexCoord0;
    gl_Position = ftransform();
}
