#version 120
varying vec3 pos;
void main() {
    pos = gl_Vertex.xyz;
    gl_Position = ftransform();
}
