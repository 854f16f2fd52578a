#version 120
// An image at its texture coordinates, unlit.
uniform sampler2D theTex;
void main() {
    gl_FragColor = texture2D(theTex, gl_TexCoord[0].st);
}
