#!/usr/bin/env python3
"""Puts the AARs' classes on the class path and runs Debian's aapt: the R classes and res.ap_.

Maven names the AARs in target/aars-main.txt and target/aars-test.txt (dependency:build-classpath).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target = "target"
framework = "/usr/share/android-framework-res/framework-res.apk"


def aars(name):
    path = os.path.join(target, name)
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p]


def unpack_classes(aar, dest, out):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                for n in j.namelist():
                    if n.endswith(".class") and not n.startswith("META-INF/"):
                        j.extract(n, out)


def fix_res(res):
    """Edits aapt v1 cannot read in newer library resources."""
    ids = set()
    for f in glob.glob(os.path.join(res, "**", "*.xml"), recursive=True):
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
        ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', new))
        if new != text:
            open(f, "w", encoding="utf-8").write(new)
    return ids


def main():
    main_aars, test_aars = aars("aars-main.txt"), aars("aars-test.txt")
    stamp = os.path.join(target, "aars", "done")
    res_dirs, packages, ids = [], [], set()
    fresh = not os.path.exists(stamp)
    for aar in sorted(set(main_aars + test_aars)):
        dest = os.path.join(target, "aars", os.path.basename(aar)[:-4])
        if fresh:
            out = os.path.join(target, "classes" if aar in main_aars else "test-classes")
            unpack_classes(aar, dest, out)
        if aar not in main_aars:
            continue
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            if fresh:
                ids |= fix_res(res)
            res_dirs.append(res)
            manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    ids_res = os.path.join(target, "aar-ids", "values")
    if fresh:
        os.makedirs(ids_res, exist_ok=True)
        with open(os.path.join(ids_res, "ids.xml"), "w") as f:
            f.write("<resources>\n%s</resources>\n" % "".join(
                '<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
        open(stamp, "w").close()
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-S", "src/main/res", "-S", os.path.dirname(ids_res)]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["-I", framework,
            "--extra-packages", ":".join(packages + ["com.baidu.aip.asrwakeup3.core"]),
            "-J", gen, "-F", os.path.join(target, "res.ap_")]
    if subprocess.call(cmd):
        sys.exit(1)
    # aapt v1 refuses non-ASCII asset names (示例音频.mp3): the assets go into res.ap_ here.
    with zipfile.ZipFile(os.path.join(target, "res.ap_"), "a") as apk:
        for f in glob.glob("src/main/assets/*"):
            apk.write(f, "assets/" + os.path.basename(f), zipfile.ZIP_STORED)


main()
