#version 120
// An image at its texture coordinates, lit by light 0.
uniform sampler2D theTex;
varying vec3 normal;
varying vec3 pos;
void main() {
    vec2 st = gl_TexCoord[0].st;
    float d = abs(dot(normalize(normal), normalize(gl_LightSource[0].position.xyz)));
    vec4 c = texture2D(theTex, st);
    gl_FragColor = vec4(c.rgb * (gl_LightModel.ambient.rgb + gl_LightSource[0].ambient.rgb + gl_LightSource[1].ambient.rgb + gl_LightSource[0].diffuse.rgb * d), c.a);
}
