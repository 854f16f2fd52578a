#version 120
// picknumber 0: the object's id as the colour (xscale, yscale, zscale); 1, 2, 3: the drawn x, y
// or z in hundredths, as four bytes from the highest in red to the lowest in alpha.
uniform float picknumber, xscale, yscale, zscale;
varying vec3 pos;
void main() {
    if (picknumber < 0.5) {
        gl_FragColor = vec4(xscale, yscale, zscale, 1.0);
        return;
    }
    float v = floor(max(picknumber < 1.5 ? pos.x : picknumber < 2.5 ? pos.y : pos.z, 0.0) * 100.0 + 0.5);
    vec4 b = mod(floor(v / vec4(16777216.0, 65536.0, 256.0, 1.0)), 256.0);
    gl_FragColor = b / 255.0;
}
