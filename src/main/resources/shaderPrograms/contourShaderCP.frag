#version 120
// Cut by the clip plane; the three-colour ramp from minz to maxz over the height (type 1), the z of the normal
// (type 2) or the direction of the slope from 0 to 2 pi (type 3), in classes of ContourIntervall,
// lit by light 0 from both sides; offset lifts the drawn z back to the true height.
uniform float ContourIntervall, threshold, type, minz, maxz, offset, transparency;
uniform float red_1, green_1, blue_1, red_2, green_2, blue_2, red_3, green_3, blue_3;
varying vec3 normal;
varying vec3 surfaceNormal;
varying vec3 pos;
uniform float n1, n2, n3, n4, clipBackFrontNone;
void main() {
    if (clipBackFrontNone * (dot(vec3(n1, n2, n3), pos) - n4) < 0.0) discard;
    vec3 n = normalize(surfaceNormal);
    float v = pos.z + offset;
    if (type > 1.5) v = n.z;
    if (type > 2.5) v = atan(n.x, n.y) + 3.14159265;
    if (ContourIntervall > 0.0) v = minz + floor((v - minz) / ContourIntervall + 0.5) * ContourIntervall;
    float t = clamp((v - minz) / max(maxz - minz, 1e-6), 0.0, 1.0);
    vec3 c = t < 0.5 ? mix(vec3(red_1, green_1, blue_1), vec3(red_2, green_2, blue_2), 2.0 * t)
                     : mix(vec3(red_2, green_2, blue_2), vec3(red_3, green_3, blue_3), 2.0 * t - 1.0);
    float d = abs(dot(normalize(normal), normalize(gl_LightSource[0].position.xyz)));
    gl_FragColor = vec4(c * (gl_LightModel.ambient.rgb + gl_LightSource[0].ambient.rgb + gl_LightSource[1].ambient.rgb + gl_LightSource[0].diffuse.rgb * d), transparency);
}
