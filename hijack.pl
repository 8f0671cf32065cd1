#!/usr/bin/perl
# hijack.pl <file> [unhijack]: makes a file of a snapshot view writable (hijacks it), or read-only
# again. Prints nothing on success and the reason on failure.
use strict;
my ($file, $how) = @ARGV;
my @st = stat($file) or do { print "Cannot hijack $file: $!\n"; exit 1; };
my $mode = ($how && $how eq 'unhijack') ? ($st[2] & 07555) : ($st[2] | 0200);
chmod($mode & 07777, $file) or do { print "Cannot change the mode of $file: $!\n"; exit 1; };
