#version 120
// A map image laid over x and y: its lower left corner at (xminImage, yminImage), deltax and
// deltay the reciprocals of its width and height; lit by light 0.
uniform sampler2D theTex;
uniform float xminImage, yminImage, deltax, deltay;
varying vec3 normal;
varying vec3 pos;
void main() {
    vec2 st = vec2((pos.x - xminImage) * deltax, (pos.y - yminImage) * deltay);
    float d = abs(dot(normalize(normal), normalize(gl_LightSource[0].position.xyz)));
    vec4 c = texture2D(theTex, st);
    gl_FragColor = vec4(c.rgb * (gl_LightModel.ambient.rgb + gl_LightSource[0].ambient.rgb + gl_LightSource[1].ambient.rgb + gl_LightSource[0].diffuse.rgb * d), c.a);
}
