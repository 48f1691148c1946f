#!/usr/bin/env python3
"""Unpacks the AARs copied by the build's first pass (their classes merged into aar-classes.jar), then compiles src/main/res with the unpacked AARs' resources by Debian's aapt into R (gen/) and resources.ap_,
and writes Robolectric's test_config.properties pointing at them. Argument: the build's android folder."""
import os, re, subprocess, sys, zipfile

out = os.path.abspath(sys.argv[1])
aars = os.path.join(out, 'aar')
merged = os.path.join(out, 'aar-classes.jar')
if not os.path.isfile(merged):
    seen = set()
    with zipfile.ZipFile(merged + '.tmp', 'w', zipfile.ZIP_DEFLATED) as jar:
        for name in sorted(os.listdir(os.path.join(out, 'aars'))):
            with zipfile.ZipFile(os.path.join(out, 'aars', name)) as aar:
                target = os.path.join(aars, name[:-4])
                aar.extractall(target, [m for m in aar.namelist() if m.startswith('res/') or m == 'AndroidManifest.xml'])
                if 'classes.jar' in aar.namelist():
                    with zipfile.ZipFile(aar.open('classes.jar')) as classes:
                        for entry in classes.namelist():
                            if entry not in seen and not entry.endswith('/') and not entry.startswith('META-INF/'):
                                seen.add(entry)
                                jar.writestr(entry, classes.read(entry))
    os.rename(merged + '.tmp', merged)
res_dirs, packages = [], []
for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    manifest = os.path.join(aars, name, 'AndroidManifest.xml')
    if os.path.isdir(os.path.join(aars, name, 'res')):
        res_dirs.append(os.path.join(aars, name, 'res'))
        if os.path.isfile(manifest):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
            if package not in packages:
                packages.append(package)
os.makedirs(os.path.join(out, 'gen'), exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
for res in res_dirs:
    command += ['-S', res]
command += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', os.path.join(out, 'gen'),
            '-F', os.path.join(out, 'resources.ap_')]
if packages:
    command += ['--extra-packages', ':'.join(packages)]
subprocess.run(command, check=True)
config = os.path.join(out, 'test-config', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
os.makedirs(os.path.join(out, 'assets'), exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
    f.write('android_resource_apk=%s\n' % os.path.join(out, 'resources.ap_'))
    f.write('android_merged_assets=%s\n' % os.path.join(out, 'assets'))
    f.write('android_custom_package=com.lannovio.parkplus\n')
