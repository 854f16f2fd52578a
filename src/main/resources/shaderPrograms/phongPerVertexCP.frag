#version 120
// Cut by the clip plane; lit by light 0 from both sides, in the colour of each vertex.
varying vec3 normal;
varying vec3 pos;
uniform float n1, n2, n3, n4, clipBackFrontNone;
void main() {
    if (clipBackFrontNone * (dot(vec3(n1, n2, n3), pos) - n4) < 0.0) discard;
    float d = abs(dot(normalize(normal), normalize(gl_LightSource[0].position.xyz)));
    gl_FragColor = vec4(gl_Color.rgb * (gl_LightModel.ambient.rgb + gl_LightSource[0].ambient.rgb + gl_LightSource[1].ambient.rgb + gl_LightSource[0].diffuse.rgb * d), gl_Color.a);
}
