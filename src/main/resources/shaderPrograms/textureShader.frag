#version 120
// A fill pattern repeated every texScale: on walls (swapYZ 1) along the wall's texture coordinates
// with the height stretched by exageration, elsewhere over x and y; lit by light 0.
uniform sampler2D theTex;
uniform float exageration, swapYZ, texScale;
varying vec3 normal;
varying vec3 pos;
void main() {
    vec2 st = swapYZ > 0.5 ? vec2(gl_TexCoord[0].s, gl_TexCoord[0].t * exageration) : pos.xy;
    st = st / max(texScale, 1e-6);
    float d = abs(dot(normalize(normal), normalize(gl_LightSource[0].position.xyz)));
    vec4 c = texture2D(theTex, st);
    gl_FragColor = vec4(c.rgb * (gl_LightModel.ambient.rgb + gl_LightSource[0].ambient.rgb + gl_LightSource[1].ambient.rgb + gl_LightSource[0].diffuse.rgb * d), c.a);
}
