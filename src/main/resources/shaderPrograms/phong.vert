#version 120
varying vec3 normal;
varying vec3 pos;
void main() {
    normal = gl_NormalMatrix * gl_Normal;
    pos = gl_Vertex.xyz;
    gl_Position = ftransform();
}
