#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (Maven itself cannot use AARs):
unpacks the AARs that target/aar holds, puts their classes into target/classes,
compiles the app's resources with the AARs' ones by aapt into target/resources.ap_,
writes the app's R and each library's R, and tells Robolectric where the
resources (with the tests' own assets), manifest and assets are.
Usage: android_resources.py PROJECT_DIR FRAMEWORK_RES_APK"""
import os, re, shutil, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
gen_java = os.path.join(target, "generated-sources", "r")
gen_res = os.path.join(target, "generated-res")
symbols = os.path.join(target, "r-txt")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
assets = os.path.join(base, "src", "main", "assets")

for d in (unpacked, gen_java, gen_res, symbols):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)
os.makedirs(classes, exist_ok=True)

libraries = []  # (package, folder)
for name in sorted(os.listdir(os.path.join(target, "aar"))):
    folder = os.path.join(unpacked, name[:-4])
    with zipfile.ZipFile(os.path.join(target, "aar", name)) as aar:
        aar.extractall(folder)
    jars = [os.path.join(folder, "classes.jar")]
    libs = os.path.join(folder, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes)
    with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    libraries.append((package, folder))

# aapt v1 does not read three newer forms: patch the unpacked copies.
declared_ids = set()
for _, folder in libraries:
    res = os.path.join(folder, "res")
    for root, _, files in os.walk(res):
        for file in files:
            if not file.endswith(".xml"):
                continue
            path = os.path.join(root, file)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            declared_ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', text))
            if os.path.basename(root).startswith("values"):
                patched = re.sub(r'<id name=', '<item type="id" name=', text)
                patched = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', patched)
                if patched != text:
                    with open(path, "w", encoding="utf-8") as f:
                        f.write(patched)
os.makedirs(os.path.join(gen_res, "values"))
with open(os.path.join(gen_res, "values", "aar_ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(declared_ids)) + "</resources>\n")

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(base, "src", "main", "res"), "-S", gen_res]
for _, folder in libraries:
    if os.path.isdir(os.path.join(folder, "res")):
        command += ["-S", os.path.join(folder, "res")]
if os.path.isdir(assets):
    command += ["-A", assets]
command += ["-I", framework, "-J", gen_java, "--output-text-symbols", symbols,
            "-F", os.path.join(target, "resources.ap_")]
subprocess.run(command, check=True)

# Each library's R holds its own symbols with the ids that the app's compile gave them.
ids = {}
with open(os.path.join(symbols, "R.txt"), encoding="utf-8") as f:
    for line in f:
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        ids[(rtype, name)] = (kind, value)
written = set()
for package, folder in libraries:
    r_txt = os.path.join(folder, "R.txt")
    if package in written or not os.path.exists(r_txt):
        continue
    written.add(package)
    types = {}
    with open(r_txt, encoding="utf-8") as f:
        for line in f:
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in ids:
                types.setdefault(parts[1], []).append(parts[2])
    out = ["package %s;\n\npublic final class R {\n" % package]
    for rtype, names in types.items():
        out.append("  public static final class %s {\n" % rtype)
        for name in names:
            kind, value = ids[(rtype, name)]
            if kind == "int[]":
                out.append("    public static final int[] %s = %s;\n" % (name, value))
            else:
                out.append("    public static final int %s = %s;\n" % (name, value))
        out.append("  }\n")
    out.append("}\n")
    path = os.path.join(gen_java, *package.split("."))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "R.java"), "w", encoding="utf-8") as f:
        f.write("".join(out))

# The tests' own assets (src/test/assets) go into a copy of the compiled resources for Robolectric.
apk = os.path.join(target, "resources.ap_")
test_assets = os.path.join(base, "src", "test", "assets")
if os.path.isdir(test_assets):
    test_apk = os.path.join(target, "resources-test.ap_")
    shutil.copy(apk, test_apk)
    with zipfile.ZipFile(test_apk, "a") as z:
        for root, _, files in os.walk(test_assets):
            for file in files:
                z.write(os.path.join(root, file), "assets/" + os.path.relpath(os.path.join(root, file), test_assets))
    apk = test_apk

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_resource_apk=%s\n" % apk)
    if os.path.isdir(assets):
        f.write("android_merged_assets=%s\n" % assets)
    f.write("android_custom_package=com.selvedex.sowl\n")
