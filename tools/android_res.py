#!/usr/bin/env python3
"""Android packaging step of the Maven build (Maven has no Android plugin here).

Unpacks the AARs that Maven copied to target/aars: their classes go into target/classes (so javac,
kotlinc and the tests see them), their res/ into copies that Debian's aapt (aapt1) can read.
Then links the app's res/ and the AARs' res/ into target/resources.apk (read by Robolectric) and
writes com.lanlero.hp.R and every AAR's R to target/generated-sources/r.
"""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
t = os.path.join(base, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def fix_values(text):
    # aapt1 does not know <id name="x"/> (savedstate, lifecycle)
    return re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)


def fix_styleables(text):
    # aapt1 refuses an attr named twice in one declare-styleable, and a format on android: attrs
    def one(m):
        body = m.group(0)
        elems = list(re.finditer(r'<attr\b[^>]*?/>', body))
        keep = {}
        for e in elems:
            n = re.search(r'name="([^"]+)"', e.group(0)).group(1)
            if n not in keep or ("format=" in e.group(0) and "format=" not in keep[n].group(0)):
                keep[n] = e
        out, last = [], 0
        for e in elems:
            n = re.search(r'name="([^"]+)"', e.group(0)).group(1)
            out.append(body[last:e.start()])
            if keep[n] is e:
                out.append(re.sub(r'\s+format="[^"]*"', "", e.group(0)) if n.startswith("android:") else e.group(0))
            last = e.end()
        out.append(body[last:])
        return "".join(out)
    return re.sub(r"<declare-styleable[\s\S]*?</declare-styleable>", one, text)


def fix_layout(text):
    return text.replace('"@id/', '"@+id/')


def rewrite(path, fn):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = fn(text)
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def main():
    classes = os.path.join(t, "classes")
    gen = os.path.join(t, "generated-sources", "r")
    unpacked = os.path.join(t, "aar-unpacked")
    for d in (gen, unpacked):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    aars = sorted(f for f in os.listdir(os.path.join(t, "aars")) if f.endswith(".aar"))
    for aar in aars:
        d = os.path.join(unpacked, aar[:-4])
        with zipfile.ZipFile(os.path.join(t, "aars", aar)) as z:
            z.extractall(d)
        jar = os.path.join(d, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
        with open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8") as f:
            m = re.search(r'package="([^"]+)"', f.read())
        if m and m.group(1) not in packages:
            packages.append(m.group(1))
        res = os.path.join(d, "res")
        if os.path.isdir(res) and os.listdir(res):
            for root, _, files in os.walk(res):
                kind = os.path.basename(root)
                for name in files:
                    p = os.path.join(root, name)
                    if kind.startswith("values") and name.endswith(".xml"):
                        rewrite(p, lambda s: fix_styleables(fix_values(s)))
                    elif kind.startswith("layout") and name.endswith(".xml"):
                        rewrite(p, fix_layout)
            res_dirs.append(res)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(base, "src", "main", "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--extra-packages", ":".join(packages), "-J", gen,
            "-F", os.path.join(t, "resources.apk")]
    subprocess.run(cmd, check=True)
    write_build_config(gen)


def write_build_config(gen):
    """com.lanlero.hp.BuildConfig, as the Android build would generate it, from the manifest."""
    with open(os.path.join(base, "src", "main", "AndroidManifest.xml"), encoding="utf-8") as f:
        manifest = f.read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    code = re.search(r'android:versionCode="([^"]+)"', manifest).group(1)
    name = re.search(r'android:versionName="([^"]+)"', manifest).group(1)
    folder = os.path.join(gen, *package.split("."))
    with open(os.path.join(folder, "BuildConfig.java"), "w", encoding="utf-8") as f:
        f.write(f"""package {package};

public final class BuildConfig {{
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "{package}";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = {code};
    public static final String VERSION_NAME = "{name}";
}}
""")


main()
