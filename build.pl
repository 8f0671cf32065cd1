#!/usr/bin/perl
# build.pl <dir> <command...>: runs the command (its double quotes escaped by the plug-in as \",
# split into words as a shell would, but with no shell) in <dir> and prints its output only when
# it fails.
use strict;
use Text::ParseWords;
my $dir = shift @ARGV;
my @cmd = shellwords(join(' ', @ARGV) =~ s/\\"/"/gr);
chdir $dir or do { print "Cannot change to $dir: $!\n"; exit 1; };
my $pid = open(my $out, '-|');
defined $pid or do { print "Cannot run @cmd: $!\n"; exit 1; };
if ($pid == 0) {
    open(STDERR, '>&', \*STDOUT);
    exec { $cmd[0] } @cmd or do { print "Cannot run $cmd[0]: $!\n"; exit 127; };
}
my @lines = <$out>;
close $out;
print @lines if $? != 0;
exit($? >> 8);
