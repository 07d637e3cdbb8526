#version 150

uniform sampler2D SceneTexture;
uniform sampler2D DepthTexture;
uniform vec2 ScreenSize;
uniform int NumBlackHoles;
uniform vec2 BlackHoleScreenPos[8];
uniform float BlackHoleScreenRadius[8];
uniform float BlackHoleDepth[8];
uniform float LensingStrength;
uniform float NearPlane;
uniform float FarPlane;
uniform int Minecraftify;

in vec2 texCoord;

out vec4 fragColor;

float linearDepth(float depth) {
    float z = depth * 2.0 - 1.0;
    return 2.0 * NearPlane * FarPlane / (FarPlane + NearPlane - z * (FarPlane - NearPlane));
}

void main() {
    float aspect = ScreenSize.x / ScreenSize.y;
    float sceneDepth = linearDepth(texture(DepthTexture, texCoord).r);
    vec2 uv = texCoord;
    for (int i = 0; i < NumBlackHoles && i < 8; i++) {
        // What lies in front of the hole is not bent by it.
        if (sceneDepth < BlackHoleDepth[i]) continue;
        // Offsets are measured in screen heights, the unit of the screen radius.
        vec2 d = (texCoord - BlackHoleScreenPos[i]) * vec2(aspect, 1.0);
        float dist = Minecraftify == 1 ? max(abs(d.x), abs(d.y)) : length(d);
        float radius = BlackHoleScreenRadius[i];
        if (dist < 1e-5 || dist > radius * 8.0) continue;
        // Light passing at distance b is bent by ~Rs/b; the pull fades out by eight radii.
        float fade = 1.0 - smoothstep(radius * 4.0, radius * 8.0, dist);
        float offset = min(dist, LensingStrength * radius * radius / dist * fade);
        uv -= d / dist * offset / vec2(aspect, 1.0);
    }
    fragColor = texture(SceneTexture, uv);
}
