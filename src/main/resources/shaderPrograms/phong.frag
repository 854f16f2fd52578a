#version 120
// Lit as the fixed pipeline lights it (ambient of the scene and both lights, light 0 from both sides), in the colour of the material.
varying vec3 normal;
varying vec3 pos;
void main() {
    float d = abs(dot(normalize(normal), normalize(gl_LightSource[0].position.xyz)));
    vec4 c = gl_FrontMaterial.diffuse;
    gl_FragColor = vec4(c.rgb * (gl_LightModel.ambient.rgb + gl_LightSource[0].ambient.rgb + gl_LightSource[1].ambient.rgb + gl_LightSource[0].diffuse.rgb * d), c.a);
}
